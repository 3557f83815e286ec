package com.dalrovel.Touch;

/**
 * One pointer that is down: its id and its last point.
 */
public class JTouch {
	public int   m_nID;
	public float m_fX;
	public float m_fY;

	public JTouch(int _nID, float _fX, float _fY) {
		m_nID = _nID;
		m_fX = _fX;
		m_fY = _fY;
	}

	@Override
	public String toString() {
		return "JTouch id=" + m_nID + " x=" + m_fX + " y=" + m_fY;
	}
}
