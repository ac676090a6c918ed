package com.cyvevex.dp4mobile.common.models.activation.content;

import com.cyvevex.dp4mobile.common.models.activation.base.ErrorMessages;

/** An attachment of the catalog: a model whose texts the catalog gives. */
public class Attachment extends ErrorMessages {
}
