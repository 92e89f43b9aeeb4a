package in.co.rentaria;

import java.util.ArrayList;
import java.util.List;

/**
 * The categories offered on the new-post screens; each name also names its asset image.
 */
public class Travels_Category {

    /**
     * Static and mutable: entries stay for the life of the process, and every screen sees the same
     * list.
     */
    public static final List<Data> IMG_DESCRIPTIONS = new ArrayList<Data>();

    public static class Data {
        public final String name;
        public final String description;
        public final String imageUrl;

        public Data(String name, String description, String imageUrl) {
            this.name = name;
            this.description = description;
            this.imageUrl = imageUrl;
        }
    }
}
