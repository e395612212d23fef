/*
 * A plain holder for a menu entry's icon, title and order. Equality and hashing use all three
 * fields, which is how LinearMenuView.addItem spots duplicates.
 */
package com.vivo.vivowidget;

import android.graphics.drawable.Drawable;

import java.util.Objects;

public class MenuItem {
    private Drawable icon;
    private String title;
    private int order;

    public MenuItem(Drawable icon, String title, int order) {
        this.icon = icon;
        this.title = title;
        this.order = order;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getOrder() {
        return order;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Drawable does not override equals, so icons match only when they are the same instance.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || MenuItem.class != o.getClass()) return false;

        MenuItem item = (MenuItem) o;

            return order == item.order && Objects.equals(icon, item.icon) && Objects.equals(title, item.title);
    }

    @Override
    public int hashCode() {
        // The setters change fields used here, so an item changed after being added to a
        // hash-based collection gets a different hash.
        return Objects.hash(icon, title, order);
    }

    @Override
    public String toString() {
        return "MenuView{" +
                "icon=" + icon +
                ", title='" + title +'\'' +
                ", order=" + order +
                '}';
    }
}
