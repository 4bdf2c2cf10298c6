/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.easemob.chatuidemo.db;

public class GroupDao {
}
