/*
 * Declares an empty class with no fields or methods.
 */
package com.cn.galranex.apshare;

public class ShareEntryActivity
{
}
