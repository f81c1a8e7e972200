package com.lanvefen;

import com.google.gson.annotations.SerializedName;

/**
 * One game of the backend's retro list (get_games): categoria is the platform ("snes", "ps1",
 * "neogeo" ...), capa the cover image and url where the game is played.
 */
public final class RetroGame {
    @SerializedName("id")
    private final int id;
    @SerializedName("nome")
    private final String nome;
    @SerializedName("categoria")
    private final String categoria;
    @SerializedName("capa")
    private final String capa;
    @SerializedName("url")
    private final String url;

    public RetroGame(int id, String nome, String categoria, String capa, String url) {
        this.id = id;
        this.nome = nome;
        this.categoria = categoria;
        this.capa = capa;
        this.url = url;
    }

    public int getId() {
        return id;
    }

    public String getNome() {
        return nome != null ? nome : "";
    }

    public String getCategoria() {
        return categoria != null ? categoria : "";
    }

    public String getCapa() {
        return capa;
    }

    public String getUrl() {
        return url;
    }
}
