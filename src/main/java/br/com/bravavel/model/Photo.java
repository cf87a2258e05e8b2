/*
 * A gallery entry with an image reference and its description. GalleryTask fills it field by
 * field.
 */
package br.com.bravavel.model;

public class Photo {

    public String image;
    public String description;

    public Photo(){}

}
