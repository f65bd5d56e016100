package com.mibetro.corrigonet;

import static org.junit.Assert.assertTrue;

import com.mibetro.corrigonet.ui.mywork.MyWorkActivity;

import org.junit.Test;

public class LoginTest extends JobTestBase {
    @Test
    public void logsInToMyWork() {
        MyWorkActivity myWork = logIn(MyWorkActivity.class);
        assertTrue(myWork.getContext().isLoggedIn());
    }
}
