/*
 * Stores strings, ints, booleans and string lists in a private preferences file. The file name and
 * the key prefix match those used by Flutter's shared_preferences plugin, so both sides see the
 * same values. Each setter opens the file, puts one value and saves it with apply. Each getter
 * returns a fixed default when the key is missing. Lists are Java-serialized, Base64-encoded and
 * saved as a string behind a marker prefix. The reader removes that prefix before decoding.
 */
package com.cn.galranex.utils

import android.content.Context
import android.util.Base64
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

class SharedPreferenceUtil {
    companion object {
        const val SP_FILE_NAME = "FlutterSharedPreferences"

        fun saveStr(ctx:Context,key: String, value: String?) {

            val sharedPreferences = ctx.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE)

            val editor = sharedPreferences.edit()

            editor.putString(
                dealWithKey(key),
                value
            )

            // apply writes to disk in the background, so a failed write is never reported to the
            // caller.
            editor.apply()
        }

        /**
         * A missing key returns an empty string instead of null.
         */
        fun getStr(ctx:Context,key: String): String? {
            return ctx.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE)
                .getString(dealWithKey(key), "")
        }

        fun saveInt(ctx:Context,key: String, value: Int) {

            val sharedPreferences = ctx.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE)

            val editor = sharedPreferences.edit()

            editor.putInt(
                dealWithKey(key),
                value
            )

            editor.apply()
        }

        /**
         * A missing key reads as 0, so a stored 0 looks the same as no value.
         */
        fun getInt(ctx:Context,key: String): Int {
            return ctx.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE)
                .getInt(dealWithKey(key), 0)
        }

        fun saveBoolean(ctx:Context,key: String, value: Boolean) {

            val sharedPreferences = ctx.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE)

            val editor = sharedPreferences.edit()

            editor.putBoolean(
                dealWithKey(key),
                value
            )

            editor.apply()
        }

        /**
         * A missing key reads as false.
         */
        fun getBoolean(ctx:Context,key: String): Boolean {
            return ctx.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE)
                .getBoolean(dealWithKey(key), false)
        }

        /**
         * getListString strips it before decoding.
         */
        const val LIST_IDENTIFIER = "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu"
        /**
         * The saved string is the marker followed directly by the Base64 text of the serialized
         * list.
         */
        fun saveListString(ctx:Context,key: String, list: List<String>) {
            saveStr(ctx, key, LIST_IDENTIFIER + encodeList(list))
        }

        @Throws(IOException::class)
        fun getListString(ctx:Context, key: String): List<String>? {

            val stringList = getStr(ctx, key)
            // A missing key and an empty stored string both return null rather than an empty list.
            return if (stringList.isNullOrEmpty()) {
                null
            } else {
                // 去掉长度为40的列表前缀
                val encodedList = stringList.substring(LIST_IDENTIFIER.length)
                // This expects text written by saveListString, because the prefix is cut by its
                // length alone.
                decodeList(encodedList)
            }
        }

        private fun dealWithKey(key: String): String {
            // For example, key "token" is stored as "flutter.token". Every accessor goes through
            // this function so that reads and writes use the same name.
            return "flutter.$key"
        }

        @Throws(IOException::class)
        private fun encodeList(list: List<String>): String {
            val byteArrayOutputStream = ByteArrayOutputStream()
            val objectOutputStream = ObjectOutputStream(byteArrayOutputStream)
            // use closes the stream when the block exits, including through the return. flush
            // first pushes all serialized bytes into the buffer.
            objectOutputStream.use { out ->
                out.writeObject(list)
                out.flush()
                // DEFAULT mode adds line breaks to the output, and decodeList's DEFAULT decoding
                // accepts them.
                return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT)
            }
        }

        @Throws(IOException::class)
        private fun decodeList(encodedList: String): List<String> {
            return try {
                val byteArrayInputStream = ByteArrayInputStream(Base64.decode(encodedList, Base64.DEFAULT))
                val objectInputStream = ObjectInputStream(byteArrayInputStream)
                // The cast to List<String> is unchecked, so element types are not verified here.
                objectInputStream.use { `in` -> `in`.readObject() as List<String> }
            } catch (e: ClassNotFoundException) {
                // Wrapping the exception leaves IOException as the only checked failure that
                // callers see.
                throw IOException(e)
            }
        }
    }
}
