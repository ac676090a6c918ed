/*
 * Keeps an ordered list of child objects and, for each kind of component, an index into that list.
 * Each typed getter reads its stored index and casts the element found there. Indices start at -1
 * and change only through the setters, which never check them against the list. So callers must
 * fill the list through getItems and set the matching index before calling a getter. The dirty
 * flag is only stored and returned here.
 */
package com.cyvevex.dp4mobile.common.models.activation.components;

import strings.StringTable;

import com.cyvevex.dp4mobile.common.models.activation.base.ErrorMessages;

import java.util.ArrayList;
import java.util.List;

public class Layout extends ErrorMessages
{
	/**
	 * A value of -1 means unset. Calling a getter while its index is still -1 fails, because
	 * ArrayList.get throws IndexOutOfBoundsException for negative positions.
	 */
	private int gridIndex = -1;
	private int groupIndex = -1;
	private int panelIndex = -1;
	private int rowIndex = -1;
	private int menuIndex = -1;
	private int hintIndex = -1;
	private int tableIndex = -1;
	private int reportIndex = -1;
	private int footerIndex = -1;
	private int containerIndex = -1;
	private int tabsIndex = -1;
	private int formIndex = -1;
	private int holderIndex = -1;
	private boolean dirty = false;
	/**
	 * Indices are positions in this list; getItems exposes it live, so inserting or removing
	 * elements shifts what each stored index refers to.
	 */
	private List<Object> children = new ArrayList<Object>();

	public Layout()
	{
		super(StringTable.get(321), StringTable.get(321));
	}

	/**
	 * Any index outside 0 to size minus 1 throws IndexOutOfBoundsException. An element of the
	 * wrong type surfaces as a ClassCastException in the casting getter that called this.
	 */
	private Object getChildAt(int index)
	{
		return children.get(index);
	}

	/**
	 * For example, after getItems().add(new Tabs()) on an empty list and setTabsIndex(0), this
	 * returns that Tabs; with a Menu at position 0 instead, it throws ClassCastException.
	 */
	public Tabs getTabs()
	{
		return (Tabs)getChildAt(tabsIndex);
	}

	public int getTabsIndex()
	{
		return tabsIndex;
	}

	public Footer getFooter()
	{
		return (Footer)getChildAt(footerIndex);
	}

	public Row getRow()
	{
		return (Row)getChildAt(rowIndex);
	}

	public Panel getPanel()
	{
		return (Panel)getChildAt(panelIndex);
	}

	public int getPanelIndex()
	{
		return panelIndex;
	}

	public Hint getHint()
	{
		return (Hint)getChildAt(hintIndex);
	}

	public int getGroupIndex()
	{
		return groupIndex;
	}

	public Container getContainer()
	{
		return (Container)getChildAt(containerIndex);
	}

	public int getContainerIndex()
	{
		return containerIndex;
	}

	public Table getTable()
	{
		return (Table)getChildAt(tableIndex);
	}

	public List<Object> getItems()
	{
		return children;
	}

	public boolean isDirty()
	{
		return dirty;
	}

	/**
	 * Setters store the value as given, negative or past the end included; it is only checked when
	 * a getter reads it.
	 */
	public void setHolderIndex(int index)
	{
		holderIndex = index;
	}

	public void setGridIndex(int index)
	{
		gridIndex = index;
	}

	public void setReportIndex(int index)
	{
		reportIndex = index;
	}

	public void setMenuIndex(int index)
	{
		menuIndex = index;
	}

	public void setFormIndex(int index)
	{
		formIndex = index;
	}

	public void setTabsIndex(int index)
	{
		tabsIndex = index;
	}

	public void setFooterIndex(int index)
	{
		footerIndex = index;
	}

	public void setRowIndex(int index)
	{
		rowIndex = index;
	}

	public void setPanelIndex(int index)
	{
		panelIndex = index;
	}

	public void setHintIndex(int index)
	{
		hintIndex = index;
	}

	public void setGroupIndex(int index)
	{
		groupIndex = index;
	}

	public void setContainerIndex(int index)
	{
		containerIndex = index;
	}

	public void setTableIndex(int index)
	{
		tableIndex = index;
	}

	public void setDirty(boolean dirty)
	{
		this.dirty = dirty;
	}

	public Grid getGrid()
	{
		return (Grid)getChildAt(gridIndex);
	}

	public int getGridIndex()
	{
		return gridIndex;
	}

	public Report getReport()
	{
		return (Report)getChildAt(reportIndex);
	}

	public Menu getMenu()
	{
		return (Menu)getChildAt(menuIndex);
	}

	public Form getForm()
	{
		return (Form)getChildAt(formIndex);
	}

	public int getFormIndex()
	{
		return formIndex;
	}

	/** The layout's texts, the card's behind them. */
	public ErrorMessages getMessages()
	{
		return this;
	}
}
