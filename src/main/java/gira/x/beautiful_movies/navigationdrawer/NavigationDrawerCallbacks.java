/*
 * Receives the position of the drawer row the user clicked.
 */
package gira.x.beautiful_movies.navigationdrawer;

public interface NavigationDrawerCallbacks {

    void onNavigationDrawerItemSelected(int position);
}
