/*
 * Data holder for an avatar entry: its id, short name, full name, price and multiplier, each set
 * through a plain setter.
 */
package com.zenrazo.cartoonchallenge.model;

public class Avatar {
    private int id;
    private String name;
    private String avatarFullname;
    private int price;
    private int multipler;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getMultipler() {
        return multipler;
    }

    public void setMultipler(int multipler) {
        this.multipler = multipler;
    }

    public String getAvatarFullname() {
        return avatarFullname;
    }

    public void setAvatarFullname(String avatarFullname) {
        this.avatarFullname = avatarFullname;
    }

    /**
     * Two avatars are equal when they have the same id, price and multipler and null-safe equal
     * names; avatarFullname plays no part, so entries differing only there compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Avatar avatar = (Avatar) o;

        if (id != avatar.id) return false;
        if (price != avatar.price) return false;
        if (multipler != avatar.multipler) return false;
        return name != null ? name.equals(avatar.name) : avatar.name == null;

    }

    /**
     * Hashes the same four fields that equals compares, with a null name contributing 0, so equal
     * avatars always produce equal hash codes.
     */
    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + price;
        result = 31 * result + multipler;
        return result;
    }
}
