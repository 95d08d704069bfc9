package com.yahoo.mashebem.yoyoemojination;

import androidx.fragment.app.Fragment;

import java.util.List;

/** Test helper of FindPeopleTest and ShoutOutTest: finds the last shown fragment of a type, nested ones included. */
final class ShownFragments {

    private ShownFragments() {
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T top(MainActivity main, Class<T> type) {
        return (T) last(main.getSupportFragmentManager().getFragments(), type);
    }

    private static Fragment last(List<Fragment> fragments, Class<?> type) {
        Fragment found = null;
        for (Fragment f : fragments) {
            if (type.isInstance(f)) {
                found = f;
            }
            Fragment inner = last(f.getChildFragmentManager().getFragments(), type);
            if (inner != null) {
                found = inner;
            }
        }
        return found;
    }
}
