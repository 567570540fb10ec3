package com.torreria.app.shared;

public final class R {
      
    private R() {}

}
