package ui.navigation;

import com.google.android.material.navigation.j_2;

/**
 * Declares no members of its own; it only re-exposes j_2 here.
 */
public interface NavigationMenuContract extends j_2
{
}
