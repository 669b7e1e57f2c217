/*
 * Holds a label and value pair in public, mutable fields.
 */
package com.wellaren.entity;

public class StatisticItem
{
    public String label;
    public String value;
}
