/* Stand-in for the ERP platform's database route; every route leads to the one stand-in database. */
package kd.bos.db;

public class DBRoute {
    public DBRoute(String routeKey) {
    }
}
