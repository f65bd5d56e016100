/*
 * Factories for CompoundNavigation objects that pair a back target with an optional forward
 * action; the target is either an exact activity class, the root activity, or one step back. Each
 * factory returns an anonymous builder that captures its arguments, and createNavigation wraps the
 * forward action in the matching composite. All three composites share doForwardNavigationImpl,
 * which runs the forward action if one exists and reports whether it did. Each composite parcels
 * its base state before its forward action, and reading follows the same order.
 */
package com.mibetro.common.ui.delegatedactions;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.MibetroActivity;

/**
 * Common utilities for 'back navigation' targets builders.
 *
 * @see com.mibetro.common.ui.delegatedactions.BaseSimpleTargetNavigation
 * @see com.mibetro.common.ui.delegatedactions.BaseRootTargetNavigation
 * @see com.mibetro.common.ui.delegatedactions.BaseGoOneBackNavigation
 */
public abstract class CompoundNavigationTargetBuilder {

    /**
     * The target class is only captured here. A null class is rejected later, when
     * createNavigation constructs the composite.
     */
    public static CompoundNavigationTargetBuilder createSimpleTarget(final Class<? extends MibetroActivity> targetActivityClass) {
        return new CompoundNavigationTargetBuilder() {
            @Override
            public CompoundNavigation createNavigation(ParcelableDelegatedUIAction<MibetroActivity> forwardNavigation) {
                return new SimpleTargetComposite(targetActivityClass, forwardNavigation);
            }
        };
    }

    public static CompoundNavigationTargetBuilder createGoOneBack() {
        return new CompoundNavigationTargetBuilder() {
            @Override
            public CompoundNavigation createNavigation(ParcelableDelegatedUIAction<MibetroActivity> forwardNavigation) {
                return new GoOneBackComposite(forwardNavigation);
            }
        };
    }

    public static CompoundNavigationTargetBuilder createRootTarget() {
        return new CompoundNavigationTargetBuilder() {
            @Override
            public CompoundNavigation createNavigation(ParcelableDelegatedUIAction<MibetroActivity> forwardNavigation) {
                return new RootTargetComposite(forwardNavigation);
            }
        };
    }

    /**
     * A null forward action gives NoNavigation without touching the activity. Otherwise showUI
     * runs on parent, and the result is ForwardNavigationDone whatever the action itself did.
     */
    static CompoundNavigation.NavigationKind doForwardNavigationImpl(BaseActivity parent,
                                                                     ParcelableDelegatedUIAction<MibetroActivity> forwardNavigation) {
        CompoundNavigation.NavigationKind kind;
        if (forwardNavigation != null) {
            forwardNavigation.showUI(parent);
            kind = CompoundNavigation.NavigationKind.ForwardNavigationDone;
        } else {
            kind = CompoundNavigation.NavigationKind.NoNavigation;
        }
        return kind;
    }

    /**
     * Creates navigation target with specified forward navigation action.
     */
    public abstract CompoundNavigation createNavigation(ParcelableDelegatedUIAction<MibetroActivity> forwardNavigation);

    /**
     * Parcel layout: first the target class written by the base class, then the forward action.
     */
    static class SimpleTargetComposite extends BaseSimpleTargetNavigation {
        private final ParcelableDelegatedUIAction<MibetroActivity> _forwardNavigation;

        public SimpleTargetComposite(Class<? extends MibetroActivity> targetActivityClass, ParcelableDelegatedUIAction<MibetroActivity> forwardNavigation) {
            super(targetActivityClass);
            _forwardNavigation = forwardNavigation;
        }

        /**
         * Base state must be read first, to match writeToParcel, which writes base state before
         * the forward action.
         */
        protected SimpleTargetComposite(ParcelReader in) {
            super(in);
            _forwardNavigation = (ParcelableDelegatedUIAction<MibetroActivity>) in.readMibetroParcelable();
        }

        @Override
        public void writeToParcel(ParcelWriter dest) {
            super.writeToParcel(dest);
            dest.writeMibetroParcelable(_forwardNavigation);
        }

        @Override
        public CompoundNavigation.NavigationKind doForwardNavigation(BaseActivity parent) {
            return doForwardNavigationImpl(parent, _forwardNavigation);
        }
    }

    /**
     * The base class parcels nothing, so this composite's parcel holds only the forward action.
     */
    static class RootTargetComposite extends BaseRootTargetNavigation {
        private final ParcelableDelegatedUIAction<MibetroActivity> _forwardNavigation;

        public RootTargetComposite(ParcelableDelegatedUIAction<MibetroActivity> forwardNavigation) {
            _forwardNavigation = forwardNavigation;
        }

        protected RootTargetComposite(ParcelReader in) {
            super(in);
            _forwardNavigation = (ParcelableDelegatedUIAction<MibetroActivity>) in.readMibetroParcelable();
        }

        @Override
        public void writeToParcel(ParcelWriter dest) {
            super.writeToParcel(dest);
            dest.writeMibetroParcelable(_forwardNavigation);
        }

        @Override
        public CompoundNavigation.NavigationKind doForwardNavigation(BaseActivity parent) {
            return doForwardNavigationImpl(parent, _forwardNavigation);
        }
    }

    /**
     * Like the root variant, only the forward action is parceled, because the base class writes
     * nothing.
     */
    static class GoOneBackComposite extends BaseGoOneBackNavigation {
        private final ParcelableDelegatedUIAction<MibetroActivity> _forwardNavigation;

        public GoOneBackComposite(ParcelableDelegatedUIAction<MibetroActivity> forwardNavigation) {
            _forwardNavigation = forwardNavigation;
        }

        protected GoOneBackComposite(ParcelReader in) {
            super(in);
            _forwardNavigation = (ParcelableDelegatedUIAction<MibetroActivity>) in.readMibetroParcelable();
        }

        @Override
        public void writeToParcel(ParcelWriter dest) {
            super.writeToParcel(dest);
            dest.writeMibetroParcelable(_forwardNavigation);
        }

        @Override
        public CompoundNavigation.NavigationKind doForwardNavigation(BaseActivity parent) {
            // Goes through the shared helper, so a composite built with a null forward action
            // reports NoNavigation.
            return doForwardNavigationImpl(parent, _forwardNavigation);
        }

    }

}
