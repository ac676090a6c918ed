package com.cyvevex.dp4mobile.common.models.activation.widget;

import com.cyvevex.dp4mobile.common.models.activation.component.TextField;

import java.util.ArrayList;

/** The text fields that the catalog lists for one model, in document order. */
public class TextFieldList extends ArrayList<TextField> {
}
