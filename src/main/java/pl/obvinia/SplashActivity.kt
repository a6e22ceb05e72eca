package pl.obvinia

import android.content.Intent
import android.os.Bundle
import pl.seldarel.shared.activities.RootSplashActivity

/** The launcher: the startup chain of RootSplashActivity, then the main screen. */
class SplashActivity : RootSplashActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
    }

    override fun goToMain() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
