package net.fenrezo.commons.helper;

/**
 * Gives the current vertical offset of an app bar: 0 while it is fully shown, negative as it
 * scrolls up.
 */
public interface IAppbarOffsetProvider {
    int getOffset();
}
