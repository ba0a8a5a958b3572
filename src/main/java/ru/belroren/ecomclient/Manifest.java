package ru.belroren.ecomclient;

public final class Manifest 
{
  public static final class permission 
  {
    /**
     * Permission name for C2D messages, under the ru.belroren.ecomzakaz prefix rather than this
     * class's package.
     */
    public static final String C2D_MESSAGE="ru.belroren.ecomzakaz.permission.C2D_MESSAGE";
  }
}
