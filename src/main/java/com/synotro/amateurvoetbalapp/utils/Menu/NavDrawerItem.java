/*
 * Menu entry exposing an integer id and a display label.
 */
package com.synotro.amateurvoetbalapp.utils.Menu;

public interface NavDrawerItem {
    public int getId();

    public String getLabel();
}
