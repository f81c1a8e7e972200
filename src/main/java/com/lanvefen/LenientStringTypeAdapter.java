package com.lanvefen;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.math.BigDecimal;

/**
 * Reads a value that panels send as a string, a number or a boolean into a String: 7 gives "7",
 * 7.5 gives "7.5", true gives "true" and null stays null.
 */
public final class LenientStringTypeAdapter extends TypeAdapter<String> {

    @Override
    public String read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        switch (token) {
            case NULL:
                in.nextNull();
                return null;
            case NUMBER:
                return new BigDecimal(in.nextString()).stripTrailingZeros().toPlainString();
            case BOOLEAN:
                return String.valueOf(in.nextBoolean());
            case STRING:
                return in.nextString();
            default:
                in.skipValue();
                return null;
        }
    }

    @Override
    public void write(JsonWriter out, String value) throws IOException {
        out.value(value);
    }
}
