package com.galvivex.game.bean;

import java.io.Serializable;

/**
 * Serializable: each game tab gets its category through a Bundle ("apiParams").
 */
public class GameCategory implements Serializable {
    /**
     * The version id is fixed so that categories stored in saved Bundles still deserialize after
     * fields are added.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private String title;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
