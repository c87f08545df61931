/*
 * Holds the logged-in user's profile as plain fields with getters and setters, with no validation
 * or defaults. Every field starts as null. TeacherActivity reads the name for its label, the code
 * as the push tag and the role to route the schedule screen.
 */
package com.exam.entity;

import java.util.ArrayList;

public class LoginInfoModelEntity {

	private String _userName;
	private String _userCode;
	/**
	 * The role is boxed. TeacherActivity compares it with int literals, which unboxes it, so a
	 * null role throws a NullPointerException there.
	 */
	private Integer _userRole;
	private ArrayList<String[]> _ClassList;
	private String _schoolCode;
	private String _schoolName;
	private String _studentCode;
	private String _studentName;

	public String get_userName() {
		return _userName;
	}

	public void set_userName(String _userName) {
		this._userName = _userName;
	}

	public String get_userCode() {
		return _userCode;
	}

	public void set_userCode(String _userCode) {
		this._userCode = _userCode;
	}

	public Integer get_userRole() {
		return _userRole;
	}

	public void set_userRole(Integer _userRole) {
		this._userRole = _userRole;
	}

	public ArrayList<String[]> get_ClassList() {
		return _ClassList;
	}

	public void set_ClassList(ArrayList<String[]> _ClassList) {
		this._ClassList = _ClassList;
	}

	public String get_schoolCode() {
		return _schoolCode;
	}

	public void set_schoolCode(String _schoolCode) {
		this._schoolCode = _schoolCode;
	}

	public String get_schoolName() {
		return _schoolName;
	}

	public void set_schoolName(String _schoolName) {
		this._schoolName = _schoolName;
	}

	public String get_studentCode() {
		return _studentCode;
	}

	public void set_studentCode(String _studentCode) {
		this._studentCode = _studentCode;
	}

	public String get_studentName() {
		return _studentName;
	}

	public void set_studentName(String _studentName) {
		this._studentName = _studentName;
	}

}
