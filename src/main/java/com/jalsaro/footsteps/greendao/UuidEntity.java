package com.jalsaro.footsteps.greendao;

import java.util.UUID;

/**
 * Assigns a random UUID on construction.
 */
public abstract class UuidEntity {

  {
    // Runs before subclass field initializers, so a subclass uuid field must have no initializer
    // or it would overwrite this value.
    setUuid(UUID.randomUUID());
  }

  public abstract void setUuid(UUID uuid);

}
