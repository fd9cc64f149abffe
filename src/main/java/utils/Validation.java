/*
 * Declares checking, loading and saving data, and moving next or back through MainActivity.
 */
package utils;

import tv.cylalor.dam.MainActivity;

public interface Validation {

    boolean validate();
    void next(MainActivity 	mainActivity);
    boolean back(MainActivity 	mainActivity);
    void load();
    void save();
}
