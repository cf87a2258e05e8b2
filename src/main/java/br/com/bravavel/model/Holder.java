/*
 * Mutable holder for two ints and two strings, starting at zero and empty.
 */
package br.com.bravavel.model;

public class Holder {

    public int first;
    public int second;

    public String firstText;
    public String secondText;

    public Holder(){
        first = 0;
        second = 0;

        firstText = "";
        secondText = "";
    }
}
