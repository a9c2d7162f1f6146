/*
 * Declares an empty class holding only a serialVersionUID constant.
 */
package utils;

public class StringData {

    private static final long serialVersionUID = 202106011455L;
}
