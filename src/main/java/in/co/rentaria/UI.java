/*
 * Static helper that finds a child view below a given parent.
 */
package in.co.rentaria;

import android.view.View;

public class UI {

    public static View findViewById(View parent, int id) {
        return parent.findViewById(id);
    }
}
