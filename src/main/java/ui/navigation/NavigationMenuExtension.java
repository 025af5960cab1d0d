package ui.navigation;

import com.google.android.material.navigation.k_2;

/**
 * Declares no members of its own; it only re-exposes k_2 here.
 */
public interface NavigationMenuExtension extends k_2
{
}
