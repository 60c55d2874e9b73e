/*
 * List entry type whose isSection tells whether the entry is a section.
 */
package com.telvitix.androidcleaner;

public interface Item
{
  boolean isSection();
}
