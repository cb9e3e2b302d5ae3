/*
 * Mutable holder pairing a drawable with a text label for one menu entry; the constructor sets
 * both fields, and setters can replace either later.
 */
package fenvora.com.anorthosisnews;

import android.graphics.drawable.Drawable;

public class DrawerRowItem {
		
	private Drawable image;
	private String menuItemDescr;
	
	public DrawerRowItem(Drawable image,String menuItemDescr) {
		this.image = image;
		this.menuItemDescr = menuItemDescr;
	}
	
	public Drawable getImage() {
		return image;
	}
	public void setImage(Drawable image) {
		this.image = image;
	}
	
	public String getMenuItemDescr() {
		return menuItemDescr;
	}

	public void setMenuItemDescr(String menuItemDescr) {
		this.menuItemDescr = menuItemDescr;
	}
	
}
