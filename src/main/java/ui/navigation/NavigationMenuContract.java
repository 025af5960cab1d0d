package ui.navigation;

import com.google.android.material.navigation.NavigationBarView;

/**
 * Declares no members of its own; it only re-exposes NavigationBarView.OnItemReselectedListener here.
 */
public interface NavigationMenuContract extends NavigationBarView.OnItemReselectedListener
{
}
