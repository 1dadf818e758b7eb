// Stand-in for the Branch deep-linking SDK error type. The Branch stand-in never fails, so it
// never makes one; the type exists for the callers' listener signatures.
package io.branch.referral;

public class BranchError {

    private BranchError() {
    }
}
