/*
 * Declares no methods, yet is implemented by User_RecordSumDAOImpl.
 */
package com.drarebex.health.dao;

public interface User_RecordSumDAO {
}
