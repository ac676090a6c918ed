/*
 * Pairs an ErrorMessages named from StringTable with a title, an index and a live list of items of
 * any type, which callers fill through getItems.
 */
package com.cyvevex.dp4mobile.common.models.activation.reader;

import strings.StringTable;

import com.cyvevex.dp4mobile.common.models.activation.base.ErrorMessages;

import java.util.ArrayList;
import java.util.List;

public class ListBinding extends ErrorMessages {

	private String title;
	/**
	 * Stays -1 until setIndex runs, and nothing checks it against the list size.
	 */
	private int index = -1;
	private List<Object> items = new ArrayList<>();


	public ListBinding() {
		super(StringTable.get(3785));
	}

	public List<Object> getItems() {
		return items;
	}

	public String getTitle() {
		return title;
	}

	public int getIndex() {
		return index;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
