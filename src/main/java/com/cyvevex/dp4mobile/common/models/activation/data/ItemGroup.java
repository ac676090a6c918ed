/*
 * Keeps a mixed list of child objects together with display state (active, expanded, selected) and
 * title, description and code text. Callers add children through the live list from getItems. Each
 * typed getter then walks that list and copies the entries of one type, in list order, into a new
 * list, so changes to a returned list do not reach the group.
 */
package com.cyvevex.dp4mobile.common.models.activation.data;

import strings.StringTable;

import com.cyvevex.dp4mobile.common.models.activation.content.AccountContent;
import com.cyvevex.dp4mobile.common.models.activation.content.Attachment;
import com.cyvevex.dp4mobile.common.models.activation.base.ErrorMessages;

import java.util.ArrayList;
import java.util.List;

public class ItemGroup extends ErrorMessages {

	/**
	 * Holds any object type; instanceof is false for null and for other types, so every typed
	 * getter skips those entries.
	 */
	private List<Object> items = new ArrayList<>();

	private boolean active = false;
	private boolean expanded = false;
	private boolean selected = false;

	private String title = null;
	private String description = null;
	private String code = null;

	public ItemGroup() {
		super(StringTable.get(129));
	}

	public List<DefaultGroup> getDefaultGroups() {
		List<DefaultGroup> groups = new ArrayList<>();

		for (Object item : this.items) {
			if (item instanceof DefaultGroup) {
				groups.add((DefaultGroup) item);
			}
		}

		return groups;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public boolean hasDefaultGroups() {
		// Builds the full filtered list just to test whether it is empty, so each call walks every
		// item.
		return !getDefaultGroups().isEmpty();
	}

	public boolean isSelected() {
		return selected;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public boolean isActive() {
		return active;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getCode() {
		return code;
	}

	/**
	 * DefaultGroup and CompositeConfig both extend GroupEntry, so they appear here as well as in
	 * their own lists; for items [DefaultGroup, CompositeConfig, Attachment] this returns the
	 * first two.
	 */
	public List<GroupEntry> getSlotItems() {
		List<GroupEntry> slotItems = new ArrayList<>();

		for (Object item : this.items) {
			if (item instanceof GroupEntry) {
				slotItems.add((GroupEntry) item);
			}
		}

		return slotItems;
	}

	public List<Object> getItems() {
		return items;
	}

	public List<CompositeConfig> getCompositeConfigs() {
		List<CompositeConfig> compositeConfigs = new ArrayList<>();

		for (Object item : this.items) {
			if (item instanceof CompositeConfig) {
				compositeConfigs.add((CompositeConfig) item);
			}
		}

		return compositeConfigs;
	}

	public List<Attachment> getAttachments() {
		List<Attachment> attachments = new ArrayList<>();

		for (Object item : this.items) {
			if (item instanceof Attachment) {
				attachments.add((Attachment) item);
			}
		}

		return attachments;
	}

	public List<AccountContent> getNotes() {
		List<AccountContent> notes = new ArrayList<>();

		for (Object item : this.items) {
			if (item instanceof AccountContent) {
				notes.add((AccountContent) item);
			}
		}

		return notes;
	}
}
