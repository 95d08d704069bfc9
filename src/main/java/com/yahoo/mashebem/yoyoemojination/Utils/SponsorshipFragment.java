package com.yahoo.mashebem.yoyoemojination.Utils;

import com.yahoo.mashebem.yoyoemojination.R;

/**
 * The sponsored challenge request of a business account. It stores the same request as
 * AddChallengeFragment. No package is bought: packages and priority stay 0 and the post stays
 * hidden, pending the admin approval that writes the sponsorship end_date.
 * MainActivity.removeSponsorFragment casts to this class first and falls back to
 * AddChallengeFragment.
 */
public class SponsorshipFragment extends AddChallengeFragment {

    @Override
    protected int getLayout() {
        return R.layout.fragment_sponsorship;
    }
}
