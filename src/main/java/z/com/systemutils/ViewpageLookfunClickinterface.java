/*
 * Callback told the position of a tapped picture in a pager.
 */
package z.com.systemutils;

/**
 * Told which picture a quick tap on the pager hit.
 */
public interface ViewpageLookfunClickinterface {
    void returnclick(int position);
}
