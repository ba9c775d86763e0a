package fendavik.numbdecryptor;

/** Wrapper class exposing the Android manifest as Java constants. */
public final class Manifest {

  public Manifest() {
  }

  public static final class permission {    public permission() {}
    public static final String C2D_MESSAGE = "fendavik.numbdecryptor.permission.C2D_MESSAGE";
  }
}
