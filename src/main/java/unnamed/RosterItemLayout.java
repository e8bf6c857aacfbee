/*
 * Holds the texts, icons and x positions of one contact row, so that painting does not have to
 * measure them again.
 */
package unnamed;


import javax.microedition.lcdui.Image;

import com.quabedor.controller.datatypes.RosterItem;

/**
 * Per-contact row layout cache: the texts, icons and positions ContactListView computes for a
 * contact row.
 */
public class RosterItemLayout {
	/**
	 * Every field starts null, empty or zero, and keeps that value until the list view fills it.
	 */
	public Image chatIcon;
	public String chatName = "";
	public int chatNameWidth;
	public int chatNameX;
	public String chatPreview = "";
	public int chatPreviewX;
	public Image communityIcon;
	public Image statusIcon;
	public int statusIconX;
	public String statusMessage = "";
	public String shortStatus = "";
	public String shortName = "";
	public String selectedShortName = "";
	public int textWidth;
	public int selectedTextWidth;

	/**
	 * The item argument is not read; all fields keep their defaults.
	 */
	public RosterItemLayout(RosterItem item) {
	}

	
	/**
	 * The name truncated to the row width, the selected row's width when selected.
	 */
	public String getName(boolean selected) {
		return selected ? selectedShortName : shortName;
	}
}
