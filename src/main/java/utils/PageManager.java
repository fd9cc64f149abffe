/*
 * Shows one of six fragment pages in a container view and swaps between them with slide animations
 * chosen by direction. The page shown is a fresh instance created by reflection from the classes
 * array whenever the position changes; the fragments array is used only for its length in
 * getCount. The constructor commits position 0 at once, so the FragmentManager must be able to
 * commit when it is built.
 */
package utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import fragments.EventFragment;
import fragments.HomeFragment;
import fragments.PhotosFragment;
import fragments.SendFragment;
import fragments.StoryFragment;
import fragments.VehiclesFragment;

import tv.cylalor.dam.R;

public class PageManager {

    /**
     * Only the length of this array is read, in getCount; the pages shown are built from classes.
     */
    private final Fragment[] fragments = {
            new HomeFragment(),
            new EventFragment(),
            new VehiclesFragment(),
            new PhotosFragment(),
            new StoryFragment(),
            new SendFragment()
    };
    /**
     * The index in this array is the page position; each class needs a public no-argument
     * constructor for newInstance, otherwise the current page becomes null.
     */
    private final Class[] classes = {
            HomeFragment.class,
            EventFragment.class,
            VehiclesFragment.class,
            PhotosFragment.class,
            StoryFragment.class,
            SendFragment.class
    };
    private Fragment current;
    private FragmentManager fragmentManager;
    private int position;
    private int container;
    /**
     * constructor.
     */
    public PageManager(int container, FragmentManager fragmentManager) {
        this.container = container;
        this.fragmentManager = fragmentManager;
        this.position = 0;
        this.fragmentManager.beginTransaction().replace(container, getCurrent()).commit();
    }

    /**
     * A higher position uses enter and exit animations, a lower one pop_enter and pop_exit, and
     * the same position does nothing and returns true. After the first branch the position already
     * equals the argument, so at most one transaction runs per call: going from 3 to 1 runs only
     * the second.
     */
    public boolean show(int position) {
        boolean result = true;
        try {
            if(position > this.getPosition()) {
                this.setPosition(position);
                this.position = position;
                FragmentTransaction transaction = this.fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.anim.enter, R.anim.exit);
                transaction.replace(this.container, this.getCurrent());
                transaction.commit();
            }

            if(position < this.getPosition()) {
                this.setPosition(position);
                FragmentTransaction transaction = this.fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.anim.pop_enter, R.anim.pop_exit);
                transaction.replace(this.container, this.getCurrent());
                transaction.commit();
            }

        } catch (Exception e) {
            // Any failure during the swap is printed and reported as false.
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Retorna el fragmento actual.
     */
    public Fragment getCurrent() {
        // Builds the page for the current position when none exists or an earlier creation failed.
        if (null == this.current) {
            try {
                this.current = (Fragment) this.classes[this.getPosition()].newInstance();
            } catch (Exception e) {
                this.current = null;
            }
        }

        return this.current;
    }

    /**
     * Retorna la posicion actual.
     */
    public int getPosition() {
        // A negative position is reset to 0 here, though setPosition stores any value it is given.
        if (this.position < 0) {
            this.position = 0;
        }

        return this.position;
    }

    /**
     * Retorna la cantidad de fragments.
     */
    public int getCount() {
        return this.fragments.length;
    }

    /**
     * Establece que fragment se mostrara como actual.
     */
    public void setPosition(int position) {
        this.position = position;
        try {
            // A new page is built even for the same position, so the old fragment object's fields
            // are not carried over.
            this.current = (Fragment) this.classes[position].newInstance();

        } catch (Exception e) {
            this.current = null;
        }
    }
}
