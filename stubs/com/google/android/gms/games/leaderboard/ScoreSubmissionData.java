// Stand-in for Play Games Services v2 (called members only): the outcome of a score submission,
// which nothing reads.
package com.google.android.gms.games.leaderboard;

public class ScoreSubmissionData {
}
