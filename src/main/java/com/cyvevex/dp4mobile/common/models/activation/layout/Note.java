package com.cyvevex.dp4mobile.common.models.activation.layout;

import com.cyvevex.dp4mobile.common.models.activation.base.ErrorMessages;

/** A note of the catalog layout: a model whose texts the catalog gives. */
public class Note extends ErrorMessages {
}
