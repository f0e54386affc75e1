package com.solvolio.Adapters;

/**
 * One album of the account: its title and VK album id.
 */
public class AlbumItem {
    /**
     * Shown as the row's name; MainActivity.showAlbum passes id to MyMusicFragment.newInstance.
     */
    public String name;
    public int id;

    public AlbumItem(String name, int id) {
        this.name = name;
        this.id = id;
    }
}
