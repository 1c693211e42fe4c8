/*
 * Lets an implementer be told when a given fragment resumes or pauses.
 */
package net.fenrezo.ensentol.fragment;

import androidx.fragment.app.Fragment;

public interface XLFragmentListener {
    public void onFragmentResume(Fragment fragment);

    public void onFragmentPause(Fragment fragment);
}
