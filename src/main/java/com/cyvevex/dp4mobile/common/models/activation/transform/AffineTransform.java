/*
 * Holds eleven doubles and four strings as plain mutable properties, each with a setter and a
 * getter. The doubles default to 1.0 for scaleX, scaleY and offsetY and to 0.0 for the rest. All
 * four strings start from one string-table entry. A second group of getters at the end reads the
 * same fields under other names, so each setter also changes the matching getter there.
 */
package com.cyvevex.dp4mobile.common.models.activation.transform;

import strings.StringTable;

public class AffineTransform
{
	private boolean visible = false;

	/**
	 * Float literals widen to double exactly, so 1.0F and 0.0F give 1.0 and 0.0.
	 */
	private double scaleX = 1.0F;
	private double shearX = 0.0F;

	private double scaleY = 1.0F;
	private double translateX = 0.0F;

	private double offsetX = 0.0F;
	private double offsetY = 1.0F;

	private double shearY = 0.0F;
	private double originX = 0.0F;

	private double originY = 0.0F;
	private double anchorX = 0.0F;

	private double anchorY = 0.0F;
	private String label = StringTable.get(1803);

	/**
	 * Field initializers run in declaration order, so hint, caption and tooltip copy label's value
	 * at construction; a later setLabel leaves them unchanged.
	 */
	private String hint = label;
	private String caption = label;

	private String tooltip = label;

	public void setAnchorY(double anchorY)
	{
		this.anchorY = anchorY;
	}

	public void setTranslateX(double translateX)
	{
		this.translateX = translateX;
	}

	public void setScaleX(double scaleX)
	{
		this.scaleX = scaleX;
	}

	public void setShearX(double shearX)
	{
		this.shearX = shearX;
	}

	public void setScaleY(double scaleY)
	{
		this.scaleY = scaleY;
	}

	public double getOffsetX()
	{
		return offsetX;
	}

	public double getOffsetY()
	{
		return offsetY;
	}

	public double getShearY()
	{
		return shearY;
	}

	public String getLabel()
	{
		return label;
	}

	public double getOriginX()
	{
		return originX;
	}

	public String getCaption()
	{
		return caption;
	}

	public double getAnchorX()
	{
		return anchorX;
	}

	public String getHint()
	{
		return hint;
	}

	public double getOriginY()
	{
		return originY;
	}

	public String getTooltip()
	{
		return tooltip;
	}

	public double getAnchorY()
	{
		return anchorY;
	}

	public double getTranslateX()
	{
		return translateX;
	}

	public double getScaleX()
	{
		return scaleX;
	}

	public double getShearX()
	{
		return shearX;
	}

	public double getScaleY()
	{
		return scaleY;
	}

	public void setOffsetX(double offsetX)
	{
		this.offsetX = offsetX;
	}

	public void setOffsetY(double offsetY)
	{
		this.offsetY = offsetY;
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	public void setShearY(double shearY)
	{
		this.shearY = shearY;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public void setOriginX(double originX)
	{
		this.originX = originX;
	}

	public void setCaption(String caption)
	{
		this.caption = caption;
	}

	public void setAnchorX(double anchorX)
	{
		this.anchorX = anchorX;
	}

	public void setHint(String hint)
	{
		this.hint = hint;
	}

	public void setOriginY(double originY)
	{
		this.originY = originY;
	}

	public void setTooltip(String tooltip)
	{
		this.tooltip = tooltip;
	}

	/*
	 * Read as the client-score settings: the eleven values are the criteria's and groups' weights,
	 * and the four texts the least token versions per screen-lock status, in the order declared.
	 */
	public double getModeWeight() { return scaleX; }
	/**
	 * Each getter in this group returns a field also reachable through its geometric getter. For
	 * instance, setShearX(0.25) makes both getShearX and this return 0.25.
	 */
	public double getNoneWeight() { return shearX; }
	public double getSecureWeight() { return scaleY; }
	public double getSecureAbWeight() { return translateX; }
	public double getUnavailableWeight() { return offsetX; }
	/**
	 * With no setter called, only this, getModeWeight and getSecureWeight return 1.0, because they
	 * read offsetY, scaleX and scaleY; the other eight weights return 0.0.
	 */
	public double getCriteriaGroupWeight() { return offsetY; }
	public double getPinWeight() { return shearY; }
	public double getGpsWeight() { return originX; }
	public double getTestGroupWeight() { return originY; }
	public double getLocationWeight() { return anchorX; }
	public double getBusinessGroupWeight() { return anchorY; }
	/**
	 * All four version getters return the same string until a setter changes one, because hint,
	 * caption and tooltip were copied from label at construction.
	 */
	public String getNoneMinVersion() { return label; }
	public String getSecureMinVersion() { return hint; }
	public String getSecureAbMinVersion() { return caption; }
	public String getUnavailableMinVersion() { return tooltip; }
}
