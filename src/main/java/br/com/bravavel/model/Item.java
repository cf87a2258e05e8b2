/*
 * A name paired with an integer count; the no-argument constructor leaves name null and count
 * zero.
 */
package br.com.bravavel.model;

public class Item {
    public String name;
    public int count;

    public Item() {
    }

    public Item(String name, int count) {
        this.name = name;
        this.count = count;

    }


}
