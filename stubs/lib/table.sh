# Stand-in helper: pads tab-separated rows on stdin into columns three spaces apart, as the real
# tools print their listings; every column but the last keeps its padding.
table() {
  awk -F '\t' '{ for (i = 1; i <= NF; i++) { cell[NR, i] = $i; if (length($i) > w[i]) w[i] = length($i) } if (NF > n) n = NF }
    END { for (r = 1; r <= NR; r++) { for (i = 1; i < n; i++) printf "%-" w[i] + 3 "s", cell[r, i]; print cell[r, n] } }'
}
