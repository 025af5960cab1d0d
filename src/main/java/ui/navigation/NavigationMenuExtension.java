package ui.navigation;

import com.google.android.material.navigation.NavigationBarView;

/**
 * Declares no members of its own; it only re-exposes NavigationBarView.OnItemSelectedListener here.
 */
public interface NavigationMenuExtension extends NavigationBarView.OnItemSelectedListener
{
}
