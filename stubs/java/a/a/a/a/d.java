package a.a.a.a;

/** Stand-in for greenDAO's IdentityScopeType (ProGuard name a.a.a.a.d): whether a DAO keeps one instance per key. */
public enum d {
    Session,
    None
}
