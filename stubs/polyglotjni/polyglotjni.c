/*
 * Stand-in for the native library polyglotjni (libpolyglotjni.so), the opening book that
 * com.talviro.chessdojo.jni.JniOpeningBook loads. It reads a book in a plain text format of its
 * own (the asset openingbook.jet):
 *
 *   <placement> <side> <castling> <en passant> <move> <weight>
 *
 * one book move a line, the position as the first four FEN fields, the move in UCI form; lines
 * starting with '#' are comments. getMoves(bookPath, fen) answers the moves stored for the
 * position, one line each: "<move> <weight> 0 0 <share>", share being the move's percentage of the
 * position's weights; "no such key" when the book does not hold the position. As in a polyglot key,
 * the en passant square counts only when a pawn of the side to move can take on it.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_MOVES 64

/* Writes the first four FEN fields of fen into key, the en passant field "-" unless a pawn can take. */
static void position_key(const char *fen, char *key, size_t size) {
    char placement[100] = "", side[4] = "", castling[8] = "", ep[4] = "";
    sscanf(fen, "%99s %3s %7s %3s", placement, side, castling, ep);
    if (ep[0] >= 'a' && ep[0] <= 'h' && (ep[1] == '3' || ep[1] == '6')) {
        /* the pawn that can take stands beside the square one rank towards the side to move */
        int file = ep[0] - 'a', rank = side[0] == 'w' ? 4 : 3; /* rank index 0..7 from rank 1 */
        char pawn = side[0] == 'w' ? 'P' : 'p', board[8][8];
        int r = 7, f = 0, can_take = 0;
        memset(board, ' ', sizeof board);
        for (const char *c = placement; *c && r >= 0; c++) {
            if (*c == '/') { r--; f = 0; }
            else if (*c >= '1' && *c <= '8') f += *c - '0';
            else if (f < 8) board[r][f++] = *c;
        }
        if (file > 0 && board[rank][file - 1] == pawn) can_take = 1;
        if (file < 7 && board[rank][file + 1] == pawn) can_take = 1;
        if (!can_take) strcpy(ep, "-");
    }
    snprintf(key, size, "%s %s %s %s", placement, side, castling, ep);
}

JNIEXPORT jstring JNICALL Java_com_talviro_chessdojo_jni_JniOpeningBook_getMoves(
        JNIEnv *env, jobject self, jstring bookPath, jstring fen) {
    const char *path = (*env)->GetStringUTFChars(env, bookPath, NULL);
    const char *fenText = (*env)->GetStringUTFChars(env, fen, NULL);
    char key[160], lineKey[160], line[256], moves[MAX_MOVES][8], answer[MAX_MOVES * 40] = "";
    double weights[MAX_MOVES], total = 0;
    int count = 0;
    position_key(fenText, key, sizeof key);
    FILE *book = fopen(path, "r");
    while (book && count < MAX_MOVES && fgets(line, sizeof line, book)) {
        char placement[100], side[4], castling[8], ep[4], move[8];
        double weight;
        if (line[0] == '#' || sscanf(line, "%99s %3s %7s %3s %7s %lf", placement, side, castling, ep, move, &weight) != 6) continue;
        snprintf(lineKey, sizeof lineKey, "%s %s %s %s", placement, side, castling, ep);
        if (strcmp(lineKey, key) != 0) continue;
        strcpy(moves[count], move);
        weights[count++] = weight;
        total += weight;
    }
    if (book) fclose(book);
    for (int i = 0; i < count; i++) {
        char entry[40];
        snprintf(entry, sizeof entry, "%s %.0f 0 0 %.1f\n", moves[i], weights[i], total > 0 ? weights[i] * 100 / total : 0);
        strcat(answer, entry);
    }
    (*env)->ReleaseStringUTFChars(env, bookPath, path);
    (*env)->ReleaseStringUTFChars(env, fen, fenText);
    return (*env)->NewStringUTF(env, count ? answer : "no such key");
}
