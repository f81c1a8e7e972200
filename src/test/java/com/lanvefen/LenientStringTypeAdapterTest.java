/*
 * Checks that Gson turns a VodStream's category_id of any JSON kind into text: a string stays as
 * it is, a whole number such as 7 or 7.0 becomes "7", 7.5 keeps its fraction, a boolean becomes
 * "true", and JSON null gives null.
 */
package com.lanvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import org.junit.Test;

import testsupport.AppTest;

public class LenientStringTypeAdapterTest extends AppTest {

    private static String categoryOf(String value) {
        return new Gson().fromJson("{\"name\":\"A\",\"stream_id\":1,\"category_id\":" + value + "}", VodStream.class).getCategoryId();
    }

    @Test
    public void panelIdsOfAnyJsonKindBecomeText() {
        assertEquals("7", categoryOf("\"7\""));
        assertEquals("7", categoryOf("7"));
        assertEquals("7", categoryOf("7.0"));
        assertEquals("7.5", categoryOf("7.5"));
        assertEquals("true", categoryOf("true"));
        assertNull(categoryOf("null"));
    }
}
