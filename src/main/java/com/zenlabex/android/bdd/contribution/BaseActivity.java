package com.zenlabex.android.bdd.contribution;

/**
 * The activities' common base: all of its behaviour is BaseResultActivity's.
 */
public class BaseActivity extends BaseResultActivity {
}
