package com.dradebex.game;

import com.dradebex.AppConstants;
import com.dradebex.server.PayloadCodec;

/**
 * Parses a pipe-delimited game serialization string into a {@link ScoreSheet2}.
 */
public class GameParser2 {
	
	private static final int FIELD_COUNT = 42;
	
	/**
	 * The input must split into exactly 42 pipe-separated fields, and split drops trailing empty
	 * fields, which lowers the count. Any failure is rethrown wrapped in a new Exception with the
	 * original as cause.
	 */
	public static ScoreSheet2 parseGame(final String syntaxName) throws Exception {
		try {
			final String[] syntax = syntaxName.split("\\|");
			if (syntax.length != FIELD_COUNT) {
				throw new Exception("Not a Returned Game.");
			}
			final ScoreSheet2 game = new ScoreSheet2();
			final String id = syntax[0];
			// The first two characters of field 0 are two single digits used to decode field 12.
			// The rest is the numeric id.
			final String gameId = id.substring(0, 2);
			game.h1(Integer.parseInt(id.substring(2)));
			game.n1(Integer.parseInt(syntax[1]));
			game.o1(syntax[2]);
			game.m1(syntax[3].toLowerCase());
			game.U1(Integer.parseInt(syntax[4]));
			game.V1(syntax[5]);
			game.T1(syntax[6].toLowerCase());
			game.d1(Integer.parseInt(syntax[7]));
			game.Q2(Integer.parseInt(syntax[8]));
			game.k1(Integer.parseInt(syntax[9]));
			game.j1(syntax[10]);
			game.i1(syntax[11]);
			final String roll = PayloadCodec.decode(syntax[12], Integer.parseInt(gameId.substring(0, 1)), Integer.parseInt(gameId.substring(1)));
			// The decoded text must hold at least ten characters: two groups of five, then the
			// remainder.
			game.e1(roll.substring(0, 5));
			game.f1(roll.substring(5, 10));
			game.g1(roll.substring(10));
			game.P2(3);
			game.c1(roll.substring(0, 5));
			game.l1(syntax[13]);
			game.H1(Integer.parseInt(syntax[14]));
			// Each flag is computed from a getter being above -1, right after the preceding number
			// is set. Keep each pair together and in this order.
			game.I1((game.T()>-1));
			game.P1(Integer.parseInt(syntax[15]));
			game.Q1((game.X()>-1));
			game.N1(Integer.parseInt(syntax[16]));
			game.O1((game.W()>-1));
			game.B1(Integer.parseInt(syntax[17]));
			game.C1((game.Q()>-1));
			game.z1(Integer.parseInt(syntax[18]));
			game.A1((game.P()>-1));
			game.J1(Integer.parseInt(syntax[19]));
			game.K1((game.U()>-1));
			game.t1(Integer.parseInt(syntax[20]));
			game.u1((game.M()>-1));
			game.v1(Integer.parseInt(syntax[21]));
			game.w1((game.N()>-1));
			game.D1(Integer.parseInt(syntax[22]));
			game.E1((game.R()>-1));
			game.L1(Integer.parseInt(syntax[23]));
			game.M1((game.V()>-1));
			game.F1(Integer.parseInt(syntax[24]));
			game.G1((game.S()>-1));
			game.R1(Integer.parseInt(syntax[25]));
			game.S1((game.Y()>-1));
			game.x1(Integer.parseInt(syntax[26]));
			game.y1((game.O()>-1));
			game.d3(Integer.parseInt(syntax[27]));
			game.o2(Integer.parseInt(syntax[28]));
			game.p2((game.o0()>-1));
			game.w2(Integer.parseInt(syntax[29]));
			game.x2((game.s0()>-1));
			game.u2(Integer.parseInt(syntax[30]));
			game.v2((game.r0()>-1));
			game.i2(Integer.parseInt(syntax[31]));
			game.j2((game.l0()>-1));
			game.g2(Integer.parseInt(syntax[32]));
			game.h2((game.k0()>-1));
			game.q2(Integer.parseInt(syntax[33]));
			game.r2((game.p0()>-1));
			game.a2(Integer.parseInt(syntax[34]));
			game.b2((game.h0()>-1));
			game.c2(Integer.parseInt(syntax[35]));
			game.d2((game.i0()>-1));
			game.k2(Integer.parseInt(syntax[36]));
			game.l2((game.m0()>-1));
			game.s2(Integer.parseInt(syntax[37]));
			game.t2((game.q0()>-1));
			game.m2(Integer.parseInt(syntax[38]));
			game.n2((game.n0()>-1));
			game.y2(Integer.parseInt(syntax[39]));
			game.z2((game.t0()>-1));
			game.e2(Integer.parseInt(syntax[40]));
			
			game.f2((game.j0()>-1));
			// The last field may end in a line break, which is removed before parsing.
			game.f3(Integer.parseInt(syntax[41].replaceAll("\n", "").trim()));
			// A value starting with "(D)" replaces the name with "Unknown Player" and clears the
			// l1 value.
			if (game.H().startsWith("(D)")) {
				game.o1("Unknown Player");
				game.l1("");
			}
			if (game.c0().startsWith("(D)")) {
				game.V1("Unknown Player");
				game.l1("");
			}
			
			return game;
		} catch (final Exception e) {
			if (AppConstants.DEBUG_LOGGING) {
				e.printStackTrace();
			}
			throw new Exception(e);
		}
	}
}
