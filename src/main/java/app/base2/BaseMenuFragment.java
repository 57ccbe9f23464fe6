package app.base2;

/**
 * Base of the drawer fragments that build an options menu (the effect grids).
 */
public abstract class BaseMenuFragment extends BaseProgressFragment {
}
