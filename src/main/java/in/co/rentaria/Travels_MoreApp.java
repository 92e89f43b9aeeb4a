package in.co.rentaria;

import java.util.ArrayList;
import java.util.List;

/**
 * The other apps listed in the navigation drawer. SampleActivity fills the list from the
 * Firstappworld_AppData class and MoreAppAdapter shows it.
 */
public class Travels_MoreApp {
    /**
     * Static, so SampleActivity and MoreAppAdapter share this one list for the life of the
     * process.
     */
    public static final List<Data> IMG_DESCRIPTIONS = new ArrayList<Data>();

    public static class Data {
        public final String title;
        public final String description;
        /**
         * Spelled as the pakage column of Firstappworld_AppData rows, which hold package names.
         */
        public final String pakage;
        public final String imageUrl;

        public Data(String title, String description, String pakage, String imageUrl) {
            this.title = title;
            this.description = description;
            this.pakage = pakage;
            this.imageUrl = imageUrl;
        }
    }
}
