// Stand-in for DHroid's net.duohuo.dhroid.net.cache.CachePolicy: how DhNet uses the last good
// response of the same request. POLICY_CACHE_AndRefresh delivers the stored response first and
// then the fresh one; POLICY_ON_NET_ERROR delivers the stored response only when the request fails.
package net.duohuo.dhroid.net.cache;

public enum CachePolicy {
    POLICY_CACHE_AndRefresh,
    POLICY_ON_NET_ERROR
}
